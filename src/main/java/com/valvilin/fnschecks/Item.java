/*
 * A plain holder for one purchased item: the constructor stores the five values as given, with no
 * checks, and the getters return them unchanged, so count and price may be null.
 */
package com.valvilin.fnschecks;

/**
 * One purchased item of a check.
 */
public class Item {

    //private variables
    String _name;
    Float _count;
    Float _price;
    /**
     * Stored as text, such as 2019-12-20 in the tests.
     */
    String _time;
    String _category;

    // constructor
    public Item(String name, Float count, Float price, String time, String category){
        this._name = name;
        this._count = count;
        this._price = price;
        this._time = time;
        this._category = category;
    }

    // getting name
    public String getName(){
        return this._name;
    }

    // getting count
    public Float getCount(){
        return this._count;
    }

    // getting price
    public Float getPrice(){
        return this._price;
    }

    // getting time
    public String getTime(){
        return this._time;
    }

    // getting category
    public String getCategory(){
        return this._category;
    }
}
