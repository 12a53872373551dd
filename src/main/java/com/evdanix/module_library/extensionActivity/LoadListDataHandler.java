package com.evdanix.module_library.extensionActivity;

import java.util.List;

/**
 * Loads one page of a {@link WrapListActivity} list and hands it to loadedData.
 */
public interface LoadListDataHandler<T> {
    /**
     * pageIndex starts at 1; isFirst is true when the list is reloaded from its first page.
     */
    void getPageData(int pageIndex, int pageSize, boolean isFirst, LoadedData<T> loadedData, List<String> extraParams);
}
