/*
 * Plain holder for one row of the checks table: an id, the barcode parameters string and a time
 * string, with getters and setters and no checks on the values.
 */
package com.valvilin.fnschecks;

public class Check {

    //private variables
    int _id;
    String _parameters;
    String _time;

    // Empty constructor
    public Check(){

    }
    // constructor
    public Check(int id, String parameters, String time){
        this._id = id;
        this._parameters = parameters;
        this._time = time;
    }

    // constructor
    public Check(String parameters, String time){
        // This constructor leaves _id at 0; addCheck never writes the id, so SQLite assigns it on
        // insert.
        this._parameters = parameters;
        this._time = time;
    }

    // getting ID
    public int getID(){
        return this._id;
    }

    // setting id
    public void setID(int id){
        this._id = id;
    }

    // getting parameters
    public String getParameters(){
        return this._parameters;
    }

    // setting parameters
    public void setParameters(String parameters){
        this._parameters = parameters;
    }

    // getting time
    public String getTime(){
        return this._time;
    }

    // setting time
    public void setTime(String time){
        this._time = time;
    }
}
