/*
 * A named, selectable item that may hold a list of child items. The self-bounded type parameter
 * lets a subclass keep a list of its own subclass type.
 */
package com.dy.sdk.bean;

import java.util.List;

@SuppressWarnings({"unchecked","rawtypes"})
public class BeanSelectKeyValue<T extends BeanSelectKeyValue>{
    private String name;
    private boolean select;
    private List<T> subList;

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public List<T> getSubList() {
        return subList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setSubList(List<T> subList) {
        this.subList = subList;
    }
}
