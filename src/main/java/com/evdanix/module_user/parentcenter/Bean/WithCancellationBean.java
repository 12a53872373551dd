/*
 * Holds a cancellation flag with a title and content; its getters replace null with 0 or an empty
 * string, so callers need no null checks.
 */
package com.evdanix.module_user.parentcenter.Bean;

import com.google.gson.annotations.SerializedName;

public class WithCancellationBean {

    /**
     * Gson fills this field from the JSON key isCancellation, not from the field name.
     */
    @SerializedName("isCancellation")
    private Integer withCancellation;

    private String title;
    private String content;

    public Integer getWithCancellation() {
        return withCancellation == null ? 0 : withCancellation;
    }

    public void setWithCancellation(Integer withCancellation) {
        this.withCancellation = withCancellation;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
