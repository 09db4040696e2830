/*
 * Mutable pair of a display name and a selection flag, created empty or with both values.
 */
package com.dy.aikexue.beans;

public class FilterNamesBean {
    String _Names;
    /**
     * Boxed Boolean: it stays null after the no-arg constructor, and unboxing getSelected() in
     * that state throws NullPointerException.
     */
    Boolean isSelected;

    public String get_Names() {
        return _Names;
    }

    public void set_Names(String _Names) {
        this._Names = _Names;
    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    public FilterNamesBean(){

    }

    public FilterNamesBean(String _Names, Boolean isSelected) {
        this._Names = _Names;
        this.isSelected = isSelected;
    }
}
