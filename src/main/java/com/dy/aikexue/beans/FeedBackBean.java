/*
 * Plain holder for a response code, a data string and a dmsg message.
 */
package com.dy.aikexue.beans;

public class FeedBackBean {

    public int code;
    public String data;
    public String dmsg;
}
