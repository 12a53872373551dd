/*
 * Data holder for one talk detail response: a name, a sence text and the list of TalksBean entries
 * shown one at a time. Each field stays null until it is set.
 */
package com.evdanix.module_kidspeak.net.Bean;

import java.util.List;

public class OralDetailBean {

    private String name;
    private String sence;
    private List<TalksBean> talks;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSence() {
        return sence;
    }

    public void setSence(String sence) {
        this.sence = sence;
    }

    public List<TalksBean> getTalks() {
        return talks;
    }

    public void setTalks(List<TalksBean> talks) {
        this.talks = talks;
    }
}
