/*
 * Shows the saved time cards as a list and lets the user add, delete and open them. The whole
 * ArrayList of TimeCard objects lives in the private file TimeCards.asv: loadData reads it in
 * onStart, saveData writes it in onStop, and TimeCardEdit uses the same file. The floating button
 * appends a blank card, and the list adapter shares this same list object, so its deletes change
 * it too. Opening a card passes its index to TimeCardEdit and finishes this activity, which is
 * created anew when the editor returns.
 */
package weldaza.timecards;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class Main extends AppCompatActivity
{
    FloatingActionButton fab;
    ListView timeCardListView;

    int screenWidth, screenHeight;
    DecimalFormat precision;

    ArrayList<TimeCard> timeCardList;
    TimeCard timeCard;
    TimeCardListAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        initializeViews();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Runs on every start, so a list from an earlier visit is replaced by the file's contents;
        // with no file or an unreadable one the list keeps its old value, which is null on the
        // first run.
        loadData();

        if(timeCardList == null) timeCardList = new ArrayList<>();

        inflatetimeCardContainer();
    }

    @Override
    protected void onStop()
    {
        // The list is written before the activity stops, so cards added or deleted here reach the
        // file that TimeCardEdit and the next onStart read.
        saveData();
        super.onStop();
    }

    public void initializeViews()
    {
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                handleFabButton(view);
            }
        });

        timeCardListView = findViewById(R.id.timeCardListView);

        precision = new DecimalFormat("0.00");
    }

    public void handleFabButton(View v)
    {
        Snackbar snack = Snackbar.make(v, "New time card created!", Snackbar.LENGTH_LONG);

        View view = snack.getView();

        TextView tv = view.findViewById(R.id.snackbar_text);

        view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        tv.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        tv.setTextSize(24);

        snack.show();

        addBlankTimeCard();
        inflatetimeCardContainer();
    }

    public void addBlankTimeCard()
    {
        timeCard = new TimeCard();
        timeCard.setTitle("Blank Card");
        timeCard.setNotes("Tap on card to edit data or add hours");

        timeCardList.add(timeCard);

    }

    /**
     * A new adapter is built over the same list each time; the delete button in
     * TimeCardListAdapter calls this after removing a card so every row is redrawn from the
     * changed list.
     */
    public void inflatetimeCardContainer()
    {
        mAdapter = new TimeCardListAdapter(this, 0, timeCardList);
        timeCardListView.setAdapter(mAdapter);
    }

    public void goToEditActivity(int _indx)
    {
        Intent myIntent = new Intent(this, TimeCardEdit.class);

        // TimeCardEdit reads this key as the position of the card in the list it loads from the
        // file, so the file must already hold the list in this order.
        myIntent.putExtra("index_value", _indx);

        startActivity(myIntent);
        finish();
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }

    public void saveData()
    {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        String filename = "TimeCards.asv";

        try
        {
            // MODE_PRIVATE replaces the file's whole contents each time, and every TimeCard in the
            // list must be Serializable for writeObject to succeed.
            fos = openFileOutput(filename, this.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(timeCardList);
            oos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void loadData()
    {
        FileInputStream fis;
        ObjectInputStream ois = null;
        String filename = "TimeCards.asv";

        try
        {
            // A missing file, as on a first run, is not an error: the method returns and leaves
            // timeCardList unchanged.
            fis = openFileInput(filename);
        }
        catch (FileNotFoundException ex)
        {
            return;
        }

        try
        {
            ois = new ObjectInputStream(fis);
            timeCardList = (ArrayList<TimeCard>) ois.readObject();
            ois.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();

            try
            {
                fis.close();
            }
            catch (Exception ex)
            {
            }

            // The unreadable file is kept aside, so that saveData does not overwrite the cards in it.
            getFileStreamPath(filename).renameTo(getFileStreamPath(filename + ".bak"));
        }

    }

}
