/*
 * Names the kinds of section a book's structure can hold, from volumes and chapters down to
 * endnotes.
 */
package org.valrito.nbk.domain;

public enum SectionType {
    Volume,
    Part,
    Chapter,
    SubChapter,
    Division, //تقسیم
    Cover,//جلد
    Body,//کتاب
    Acknowledgments,//تقریظ
    Toc,//فهرست
    Bibliography,//مصادر و مراجع
    Preface,//مقدمه
    Conclusion,//خاتمه
    Index,//فهرست موضوعات
    Glossary,//واژه گزیده
    Endnote//پانوشت
}
