/*
 * Mutable record of one book download. It holds the task name, the book id, the chapter list,
 * current and last chapter numbers, a status code from the set listed on the field, and a size
 * counter kept as a long.
 */
package com.alreren.yeshiw.model.bean;

import java.util.List;

/**
 * A book download. The chapter list is not a column: it is kept in the chapter table by book.
 */
public class DownloadTaskBean {
    private String taskName;
    private String bookId;
    /**
     * Null until set; nothing in this class fills it.
     */
    private List<BookChapterBean> bookChapters;
    private int currentChapter;
    private int lastChapter;
    // 1 下载中, 2 等待, 3 下载异常, 4 网络或资源错误, 5 完成
    private int status;
    /**
     * Kept as a long, so it holds totals beyond the int range.
     */
    private long size;

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public List<BookChapterBean> getBookChapters() {
        return bookChapters;
    }

    public void setBookChapters(List<BookChapterBean> bookChapters) {
        this.bookChapters = bookChapters;
    }

    public int getCurrentChapter() {
        return currentChapter;
    }

    public void setCurrentChapter(int currentChapter) {
        this.currentChapter = currentChapter;
    }

    public int getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(int lastChapter) {
        this.lastChapter = lastChapter;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
