/*
 * Shows a list of support tickets held as a JSON array in a RecyclerView, lets the user narrow it
 * by category name and opens a ticket's details in TicketViewActivity on tap. The constructor
 * stores the same array as both the shown list and the unfiltered source. The filter builds a new
 * array from the source and swaps it in as the shown list. onBindViewHolder, getItemCount and
 * canOpenTicket all read that shown list, so they follow the current filter.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.TicketViewActivity;
import co.lorrefen.study.trend1.util.DateTimeUtil;
import co.lorrefen.study.trend1.util.ObjectUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketListAdapter extends RecyclerView.Adapter<TicketListAdapter.ViewHolder> implements Filterable {
    private Context context;
    private JSONArray jsonArray;
    /**
     * Full list as passed to the constructor; it is never reassigned, so clearing the query always
     * restores every ticket.
     */
    private JSONArray jsonArrayOriginal;

    public TicketListAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
    }

    /**
     * Caches the row's child views once per inflated row so binding does not repeat the lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView ticketNumberTextView;
        public TextView ticketCategoryTextView;
        public TextView statusTextView;
        public TextView dateTextView;

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        private RelativeLayout relativeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            ticketNumberTextView = (TextView) itemView.findViewById(R.id.ticketNumberTextView);
            ticketCategoryTextView = (TextView) itemView.findViewById(R.id.ticketCategoryTextView);
            statusTextView = (TextView) itemView.findViewById(R.id.statusTextView);
            dateTextView = (TextView) itemView.findViewById(R.id.dateTextView);
            // The row container is the click target that opens the ticket details.
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayout);
        }
    }

    @Override
    public TicketListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View listItem = inflater.inflate(R.layout.item_ticket_list, parent, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try{
            // Any missing key among the six read with getString throws JSONException, which skips
            // the rest of the binding for this row.
            final JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            final String ticketNumber = jsonObject.getString("ticketNumber");
            final String categoryName = jsonObject.getString("categoryName");
            final String problem = jsonObject.getString("problem");
            final String ticketImage = jsonObject.getString("ticketImage");
            final String solution = jsonObject.getString("solution");
            final String status = jsonObject.getString("status");

            String createdAt = null;
            String updatedAt = null;

            // createdAt and updatedAt are optional, so they are checked with has() instead of
            // getString, which would throw.
            if(jsonObject.has("createdAt")) {
                createdAt = jsonObject.getString("createdAt");
            }

            if(jsonObject.has("updatedAt")) {
                updatedAt = jsonObject.getString("updatedAt");
            }

            if(ObjectUtil.notNull(createdAt)){
                holder.dateTextView.setText("Date : " + DateTimeUtil.convertDBDateToUIDate(createdAt));
            }

            holder.ticketNumberTextView.setText("Ticket : #" + ticketNumber);
            holder.ticketCategoryTextView.setText(categoryName);

            if(ObjectUtil.notNull(status)) {
                // Status codes arrive as strings: "100" shows In Queue, "200" Resolving and "300"
                // Closed. Any other code leaves the text unchanged.
                switch (status){
                    case "100":
                        holder.statusTextView.setText("In Queue");
                        break;
                    case "200":
                        holder.statusTextView.setText("Resolving");
                        break;
                    case "300":
                        holder.statusTextView.setText("Closed");
                        break;
                    default:
                        break;
                }
            }

            // The listener captures the final locals of this bind, so a recycled row opens the
            // ticket it was last bound to. context here is the adapter's field, because the local
            // in onCreateViewHolder is not in scope.
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, TicketViewActivity.class);
                    intent.putExtra("categoryName", categoryName);
                    intent.putExtra("problem", problem);
                    intent.putExtra("ticketImage", ticketImage);
                    intent.putExtra("solution", solution);
                    context.startActivity(intent);
                }
            });

        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null array counts as an empty list instead of throwing.
        return jsonArray != null ? jsonArray.length() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query returns the original array itself. Any other query copies
                // matching entries into a new array.
                String charString = charSequence.toString();
                FilterResults filterResults = new FilterResults();
                if (charString.isEmpty()) {
                    filterResults.values = jsonArrayOriginal;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i=0; i<jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            final String categoryName = jsonObject.getString("categoryName");
                            // The match is a case-insensitive substring test: query "NET" keeps a
                            // ticket whose category is "Network". Entries that fail to parse are
                            // left out.
                            if (categoryName.toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    filterResults.values = filteredList;
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the shown list and redraws every row. jsonArrayOriginal is left intact
                // for the next query.
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Returns false as soon as any shown ticket has status "100" or "200", and true otherwise,
     * including for an empty list. It scans jsonArray, so with a filter active only the matching
     * tickets are checked.
     */
    public boolean canOpenTicket(){
        for (int i = 0; i < getItemCount(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = (JSONObject) jsonArray.get(i);
                final String status = jsonObject.getString("status");

                if(ObjectUtil.notNull(status)){
                    if(status.equals("100") || status.equals("200")){
                        return false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return true;
    }
}
