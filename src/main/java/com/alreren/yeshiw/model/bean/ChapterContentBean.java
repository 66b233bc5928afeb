/*
 * Plain mutable holder for one chapter's title and body text; none of the DAOs shown persists it.
 */
package com.alreren.yeshiw.model.bean;

/**
 * A chapter's text as fetched for the reader.
 */
public class ChapterContentBean {
    private String title;
    private String body;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
