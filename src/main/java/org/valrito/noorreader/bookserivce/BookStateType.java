/*
 * Each state type carries a distinct power-of-two flag returned by getFlag.
 */
package org.valrito.noorreader.bookserivce;

public enum BookStateType {
    DOWNLOAD(1),
    IMPORT(2),
    INDEX(4);

    private int flag;

    private BookStateType(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }


}
