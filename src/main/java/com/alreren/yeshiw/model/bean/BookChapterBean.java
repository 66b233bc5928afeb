/*
 * Mutable chapter record stored by BookChapterBeanDao, where id is the primary key and bookId is a
 * plain column that groups chapters by book; CollBookBean also writes its four strings into its
 * Parcel.
 */
package com.alreren.yeshiw.model.bean;

/**
 * One chapter of a book. The stored id is bookId + the server's chapter id.
 */
public class BookChapterBean {
    private String id;
    private String title;
    private String flag;
    private String bookId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
}
