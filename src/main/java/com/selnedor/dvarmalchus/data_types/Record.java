package com.selnedor.dvarmalchus.data_types;

/**
 * The recording of a subject, carried as the tag of its audio button. Two records are equal when
 * subject and url are; its text is the url ("noRecord" where the subject has none).
 */
public class Record {
    private final String subject;
    private final String url;

    public Record(String subject, String url) {
        this.subject = subject;
        this.url = url;
    }

    public String getSubject() {
        return subject;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Record)) return false;
        Record other = (Record) o;
        return subject.equals(other.subject) && url.equals(other.url);
    }

    @Override
    public String toString() {
        return url;
    }

    @Override
    public int hashCode() {
        return subject.hashCode() * 31 + url.hashCode();
    }
}
