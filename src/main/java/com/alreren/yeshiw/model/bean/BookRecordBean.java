/*
 * Mutable reading position stored by BookRecordBeanDao with bookId as primary key, so the table
 * holds at most one row per book; chapter and pagePos default to 0.
 */
package com.alreren.yeshiw.model.bean;

/**
 * Where a book was left: chapter index and page within it.
 */
public class BookRecordBean {
    private String bookId;
    private int chapter;
    private int pagePos;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public int getPagePos() {
        return pagePos;
    }

    public void setPagePos(int pagePos) {
        this.pagePos = pagePos;
    }
}
