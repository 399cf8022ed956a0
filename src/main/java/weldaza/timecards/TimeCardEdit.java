/*
 * Edits one time card, chosen by the list index that Main passes as the "index_value" extra. Each
 * onStart loads the list from TimeCards.asv, picks that card and fills the views from it through
 * loadView. Add Hours changes the card only in memory and redraws the log; Save copies the fields
 * into the card, writes the whole list back and returns to Main. Cancel returns without writing,
 * so hours added since the last Save are lost, because the new Main reloads the file.
 */
package weldaza.timecards;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class TimeCardEdit extends AppCompatActivity
{
    RelativeLayout superContainer;

    TextView textViewTitle;
    TextView textViewPayrate;
    TextView textViewNotes;

    TextView tv; // Used for creating text views programmatically

    Button buttonCancel;
    Button buttonSave;
    Button buttonAddHours;

    EditText editTextTitle;
    EditText editTextPayrate;
    EditText editTextNotes;
    EditText editTextAddHours;

    LinearLayout logContainer; // Used to show logs and can expand vertically to allow for multiple

    int screenWidth, screenHeight;
    DecimalFormat precision;

    ArrayList<TimeCard> timeCardList;
    TimeCard timeCard;

    int indx; // Holds the current timecard index to be retrieved and edited

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timecardedit);


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        getWindow().setSoftInputMode
                (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // getExtras is null if the intent carries no extras, so this activity must be started with
        // them; a missing key reads as 0.
        indx = getIntent().getExtras().getInt("index_value");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Reloading on every start means that coming back to this screen drops in-memory changes
        // not yet saved.
        loadData();

        if(timeCardList == null) timeCardList = new ArrayList<>();

        initializeViews();
        loadView();
    }

    public void initializeViews()
    {
        // The index must lie within the list just loaded; get throws otherwise, as it does with an
        // empty list when the file is missing.
        timeCard = timeCardList.get(indx);

        textViewTitle = findViewById(R.id.textViewTitle);
        textViewPayrate = findViewById(R.id.textViewPayrate);
        textViewNotes = findViewById(R.id.textViewNotes);

        buttonCancel = findViewById(R.id.cancelButton);
        buttonSave = findViewById(R.id.saveButton);
        buttonAddHours = findViewById(R.id.buttonAddHours);

        editTextTitle = findViewById(R.id.editTextTitle);
        editTextPayrate = findViewById(R.id.editTextPayrate);
        editTextNotes = findViewById(R.id.editTextNotes);
        editTextAddHours = findViewById(R.id.editTextAddHours);

        logContainer = findViewById(R.id.logContainer);

        superContainer = findViewById(R.id.superContainer);

        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                goBackToMain();
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                handleSaveButton();
            }
        });
        buttonAddHours.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                handleAddHoursButton();
            }
        });

        precision = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
    }

    public void handleSaveButton()
    {
        // The title is set on the card before the rate is checked, so after a rate error the card
        // in memory already has the new title, though nothing is written until a later Save
        // succeeds.
        timeCard.setTitle(editTextTitle.getText().toString());
        // Empty or non-numeric text is no pay rate: the field shows an error and nothing is saved.
        try
        {
            timeCard.setPayRate(Double.parseDouble(editTextPayrate.getText().toString()));
        }
        catch (NumberFormatException e)
        {
            editTextPayrate.setError("Enter a pay rate");
            return;
        }
        timeCard.setNotes(editTextNotes.getText().toString());
        // The whole list is written, not just this card, so the other cards loaded in onStart go
        // back to the file unchanged.
        saveData();
        goBackToMain();
    }

    public void goBackToMain()
    {
        // A fresh Main is started because the old one finished when it opened this screen; its
        // onStart reads the file just saved.
        Intent myIntent = new Intent(this, Main.class);

        startActivity(myIntent);
        finish();
        overridePendingTransition(R.anim.anim_left_to_right, R.anim.anim_right_to_left);
    }

    public void handleAddHoursButton()
    {
        // An empty field is ignored. Other non-numeric text, such as "." or "-", adds nothing and the
        // field shows an error.
        try
        {
            // matches("") is true only for empty text; text of only spaces reaches parseDouble,
            // which trims it to empty and throws.
            if(!editTextAddHours.getText().toString().matches(""))
                timeCard.addHours(Double.parseDouble(editTextAddHours.getText().toString()));
        }
        catch (NumberFormatException e)
        {
            editTextAddHours.setError("Enter a number of hours");
            // Returning skips loadView, so the typed text stays in the field next to its error.
            return;
        }

        // loadView also clears the hours field, ready for the next entry.
        loadView();
    }

    public void loadView()
    {
        editTextTitle.setText(timeCard.getTitle());
        // The rate is shown with two decimals and a dot in any locale, as parseDouble reads it back
        // on Save, e.g. 15 becomes "15.00".
        editTextPayrate.setText(precision.format(timeCard.getPayRate()));
        editTextNotes.setText(timeCard.getNotes());
        editTextAddHours.setText("");

        // Clearing first keeps repeated calls from adding each log line twice.
        logContainer.removeAllViews();

        for(String s : timeCard.log)
        {
            tv = new TextView(this);
            tv.setText(s);
            logContainer.addView(tv);
        }
    }

    public void saveData()
    {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        String filename = "TimeCards.asv";

        try
        {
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
            fis = openFileInput(filename);
        }
        catch (FileNotFoundException ex)
        {
            return;
        }

        try
        {
            ois = new ObjectInputStream(fis);
            // If reading fails, the list keeps its old value and the file stays where it is.
            timeCardList = (ArrayList<TimeCard>) ois.readObject();
            ois.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
