/*
 * Mutable bean of three strings (title, content and publish time) with no checks; the time is kept
 * as text, so any parsing or ordering is left to callers.
 */
package com.ralvivio.xzyd.entity;

public class Problem {
    private String title;
    private String content;
    private String publishTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

}
