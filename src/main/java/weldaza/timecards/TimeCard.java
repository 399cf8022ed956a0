/*
 * Holds one card's title, notes, pay rate and hour total, and appends a timestamped line to log
 * each time hours are added. Java serialization stores all these fields, so changing the class's
 * members can change its computed serialVersionUID and stop older files from loading.
 */
package weldaza.timecards;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

// Each individual item inside ArrayList, contains all the necessary data items on the card

public class TimeCard implements Serializable
{
    double hours = 0.0;
    double payRate = 15; // Default wage data
    String title = "";
    String notes = "";

    ArrayList<String> log = new ArrayList<>();

    public String getTitle(){return title;}
    public double getHours(){return hours;}
    public String getNotes(){return notes;}
    public double getPayRate(){return payRate;}

    public void setTitle(String value){title = value;}
    public void setNotes(String value){notes = value;}
    public void setPayRate(double rate){payRate = rate;}
    public void addHours(double amount)
    {
        hours += amount;

        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d yyyy hh:mm a");
        String currentDateandTime = sdf.format(new Date());

        // For example, adding 2.5 appends the formatted current time, seven spaces and "2.5 hours
        // added"; a negative amount lowers hours and is logged the same way.
        log.add(currentDateandTime + "       "+ String.valueOf(amount)+ " hours added"); // Records hour entries
    }
}
