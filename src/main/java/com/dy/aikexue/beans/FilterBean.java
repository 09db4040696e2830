/*
 * Holds one selectable filter row whose only changeable state is selected. FilterWindow toggles it
 * on taps and reads it on confirm.
 */
package com.dy.aikexue.beans;

/**
 * One row of the filter popup: a tag of a category (typeName). The first row of each category is
 * its header, whose tagName is shown instead of a tag.
 */
public class FilterBean {
    private String typeName;
    private String tagName;
    /**
     * On a header row, true means that no tag of the category is chosen.
     */
    private boolean selected;

    public FilterBean(String typeName, String tagName, boolean selected) {
        this.typeName = typeName;
        this.tagName = tagName;
        this.selected = selected;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTagName() {
        return tagName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
