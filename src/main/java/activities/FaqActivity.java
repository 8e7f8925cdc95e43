/*
 * Shows a static list of FAQ entries in a RecyclerView under a toolbar with a white back arrow.
 * The entry list is built when the activity object is constructed. onCreate hands it to
 * FaqAdapter, which inflates one faq_item row per entry and fills its title and description from
 * the string resource ids held by FaqItem. The toolbar's home button acts like the system back
 * button.
 */
package activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fillobotto.parkback.R;

import java.util.ArrayList;
import java.util.List;

public class FaqActivity extends AppCompatActivity
{
    /**
     * For this assignment to compile, FaqItemLoader must be an ArrayList<FaqItem> subclass. It is
     * built during field initialization, before onCreate runs, and receives this activity.
     */
    ArrayList<FaqItem> items = new FaqItemLoader(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getResources().getString(R.string.faq_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        RecyclerView list = (RecyclerView) findViewById(R.id.faqList);
        // Tells RecyclerView that its own size does not depend on the adapter contents, so item
        // changes need not trigger a relayout of the list view itself.
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new FaqAdapter(this.items));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Returning true marks the up arrow as handled, so super's default handling does not
            // also run for it.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * FAQ列表适配器
     */
    class FaqAdapter extends RecyclerView.Adapter<FaqActivity.FaqAdapter.FaqViewHolder>
    {
        private List<FaqItem> items;

        // RecycleView的视图持有者
        class FaqViewHolder extends RecyclerView.ViewHolder
        {
            public TextView descriptionView;
            public TextView titleView;

            FaqViewHolder(View itemView)
            {
                super(itemView);
                this.descriptionView = (TextView) itemView.findViewById(R.id.faqDescription);
                this.titleView = (TextView) itemView.findViewById(R.id.faqTitle);
            }
        }

        FaqAdapter(List<FaqItem> items)
        {
            this.items = items;
        }

        @Override
        @NonNull
        public FaqViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            return new FaqViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FaqViewHolder holder, int position)
        {
            // position runs from 0 to getItemCount() - 1, so it always indexes the same list whose
            // size getItemCount reports.
            FaqItem item = (FaqItem) this.items.get(position);
            // setText(int) treats the value as a string resource id and looks up the text, so both
            // fields must hold valid resource ids.
            holder.descriptionView.setText(item.descriptionRes);
            holder.titleView.setText(item.titleRes);
        }

        @Override
        public int getItemCount()
        {
            return this.items.size();
        }
    }

    /**
     * FAQ列表子项
     */
    class FaqItem
    {
        int descriptionRes;
        int titleRes;

        /**
         * The title id comes first here, while the fields list the description first. Callers must
         * pass arguments in constructor order.
         */
        FaqItem(int titleRes, int descriptionRes)
        {
            this.titleRes = titleRes;
            this.descriptionRes = descriptionRes;
        }
    }
}
