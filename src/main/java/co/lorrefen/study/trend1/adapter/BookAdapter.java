/*
 * Holds only a row view holder for book items, which looks up an image, a name, a price and two
 * buttons by id once per inflated view; the outer class has no adapter logic of its own.
 */
package co.lorrefen.study.trend1.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;

public class BookAdapter {

    /**
     * Any layout used with it must contain these five ids; the fields are public so binding code
     * can fill them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView courseName;
        public TextView courseAmount;
        public Button buyButton;
        public Button playListButton;

        public ViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView)itemView.findViewById(R.id.imageView);
            this.courseName = (TextView)itemView.findViewById(R.id.courseName);
            this.courseAmount = (TextView)itemView.findViewById(R.id.courseAmount);
            this.buyButton = (Button)itemView.findViewById(R.id.buyButton);
            this.playListButton = (Button)itemView.findViewById(R.id.playListButton);
        }
    }
}
