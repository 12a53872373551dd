/*
 * Builds text and image values for sharing a sing-together recording, filled with the baby's name
 * from the stored user info. init must run first because getRecordFinishText uses the Context it
 * stores. The two share methods read templates from the "sp_config_data" preferences and replace
 * every "%" with the quoted baby name; a missing template gives an empty string.
 */
package com.evdanix.module_maincourse.Unit.SingTogetherShare.provider;

import android.content.Context;

import com.evdanix.module_library.decouple.ModelLifecycle;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_maincourse.R;

public class SingTogetherShareProvider implements ModelLifecycle {
    Context context;
    @Override
    public void init(Context context) {
      this.context=context;
    }

   public String getRecordFinishText(){
        return UserInfoStore.getUserInfo().getBabyName() + context.getString(R.string.mc_baby_record_finish);
   }

   public String getBabyImage(){
        return UserInfoStore.getUserInfo().getBabyImg();
   }
   public String getShareTitle(Context context){
        return PreferenceStoreCache.get("sp_config_data").getString("singSongShareTitle", "").replace("%","“" +UserInfoStore.getUserInfo().getBabyName()+"”");
   }

    public String getShareContent(Context context) {
        return PreferenceStoreCache.get("sp_config_data").getString("singSongShareContent", "").replace("%","“" +UserInfoStore.getUserInfo().getBabyName()+"”")  ;
    }
}
