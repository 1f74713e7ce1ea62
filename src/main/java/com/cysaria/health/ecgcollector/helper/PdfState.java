/*
 * Lists PDF states with integer codes 0 to 5 for comparing against stored values. equalsInteger
 * returns false for null, and getValToString returns the code as text.
 */
package com.cysaria.health.ecgcollector.helper;

public enum PdfState {
    NO(0),
    EXIST(1),
    WAITING(2),
    UPDATING(3),
    DOWNLOADING(4),
    FINISH(5);

    int val;

    PdfState(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }

    public String getValToString() {
        return "" + val;
    }

    public boolean equals(int state) {
        return val == state;
    }

    public boolean equalsInteger(Integer state) {
        return state != null && val == state;
    }

}
