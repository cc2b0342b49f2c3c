/*
 * Six fixed groups. Any code that switches on them must handle each constant.
 */
package core;

/**
 * Kind of a file, told by its name's extension.
 */
public enum FileCategory {
    IMAGE, VIDEO, MUSIC, DOCUMENTS, ARCHIVE, OTHERS
}
