/*
 * Base ViewModel giving subclasses a WordCardRepository built from the passed Context and a log
 * tag equal to the runtime subclass's simple name.
 */
package com.evdanix.module_maincourse.wordCard.viewmodel;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.evdanix.module_maincourse.wordCard.repertory.WordCardRepository;

public class BaseWordCardViewModel extends ViewModel {
    protected WordCardRepository repository;
    protected String logTag;

    public BaseWordCardViewModel(Context context) {
        logTag = getClass().getSimpleName();
        repository = new WordCardRepository(context);
    }
}
