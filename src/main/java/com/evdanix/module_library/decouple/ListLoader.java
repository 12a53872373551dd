/*
 * Callback receiving a loaded list together with an int load mode.
 */
package com.evdanix.module_library.decouple;

import java.util.List;

public interface ListLoader<T extends List> {
    void loadData(T dataList, int loadMode);
}
