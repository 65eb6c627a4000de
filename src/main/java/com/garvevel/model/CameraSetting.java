/*
 * Holds one camera setting: a name and a value as strings, and a number parsed from text.
 */
package com.garvevel.model;

/**
 * Camera Setting
 *
 */
public class CameraSetting {
    private String name;
    private String value;
    private int number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getNumber() {
        return number;
    }

    /**
     * A null or non-numeric string throws NumberFormatException and leaves number unchanged.
     */
    public void setNumber(String number) {
        this.number = Integer.parseInt(number);
    }
}
