/*
 * Supplies the rows of Main's list, one per TimeCard, from the timecard_fragment layout, caching
 * each row's views in a ViewHolder stored as its tag. It works on the same ArrayList that Main
 * holds, so a delete here changes Main's data directly. Both click handlers cast the adapter's
 * context to Main, so it must be built with Main as its activity.
 */
package weldaza.timecards;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TimeCardListAdapter extends ArrayAdapter<TimeCard>
{

    private Activity activity;
    private ArrayList<TimeCard> myList;

    /**
     * Each adapter keeps its own activity's inflater, so a finished Main is not held on to.
     */
    private LayoutInflater inflater = null;

    public TimeCardListAdapter(Activity _activity, int textViewResourceId, ArrayList<TimeCard> _myList)
    {
        super(_activity, textViewResourceId, _myList);

        try
        {
            this.activity = _activity;
            this.myList = _myList;

            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public int getCount()
    {
        return myList.size();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }


    public static class ViewHolder
    {
        public TextView title;
        public TextView hours;
        public TextView pay;
        public TextView notes;
        public Button delete;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View vi = convertView;

        try
        {
            ViewHolder holder;
            // A recycled row already has its holder in the tag, so views are looked up only when a
            // row is first inflated.
            if (convertView == null)
            {
                vi = inflater.inflate(R.layout.timecard_fragment, null);

                holder = new ViewHolder();
                holder.title = vi.findViewById(R.id.textViewTitle);
                holder.hours = vi.findViewById(R.id.textViewHours);
                holder.pay = vi.findViewById(R.id.textViewPay);
                holder.notes = vi.findViewById(R.id.textViewNotes);
                holder.delete = vi.findViewById(R.id.buttonDelete);
                vi.setTag(holder);
            }
            else
                holder = (ViewHolder) vi.getTag();

            DecimalFormat precision = new DecimalFormat("0.00");

            holder.title.setText(myList.get(position).getTitle());
            holder.hours.setText("Hours: " + precision.format(myList.get(position).getHours()));
            // For example, 10 hours at rate 15 gives 10 × 15 × 0.77 = 115.5, shown as "115.50".
            holder.pay.setText("Pay after taxes: "+ precision.format(myList.get(position).getHours() * myList.get(position).getPayRate() * .77));
            holder.notes.setText(myList.get(position).getNotes());

            // The row's position is stored as the button's id so the listener can read which card
            // to remove; it is set on every bind, so a recycled row carries its current position.
            holder.delete.setId(position);

            holder.delete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int indx = v.getId();

                    // Removing shifts later cards down by one, and rebuilding the adapter redraws
                    // every row so the ids match the new positions.
                    myList.remove(indx);

                    ((Main) getContext()).inflatetimeCardContainer();
                }
            });

            // The list is saved before the editor opens because TimeCardEdit loads it from the
            // file, and new or deleted cards not yet saved would make the index point at the wrong
            // card.
            vi.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((Main) getContext()).saveData();
                   ((Main) getContext()).goToEditActivity(position);
                }
            });

        }
        catch (Exception e)
        {
        }
        return vi;
    }
}
