/*
 * Builds the content of the left navigation drawer: a RecyclerView lists five entries whose titles
 * come from the app's translated labels, and tapping one launches the matching screen and closes
 * the drawer. The constructor wires up the list and a drawer listener. The adapter keeps one list
 * that reload refills from getMenuItemList, either when the drawer starts settling while not open
 * or when a caller invokes reloadMenu. The numeric ids set in getMenuItemList are the same ones
 * menuItemClicked switches on, so the two must change together.
 */
package com.calmezo.grtc.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.R;
import com.calmezo.grtc.database.Language;
import com.calmezo.grtc.models.MenuItem;
import com.calmezo.grtc.ui.activities.WebActivity;
import com.calmezo.grtc.ui.fragments.FeedbackFragment;
import com.calmezo.grtc.ui.fragments.LanguagesFragment;
import com.calmezo.grtc.ui.fragments.OffersFragment;
import com.calmezo.grtc.utils.TranslationUtils;

import java.util.ArrayList;
import java.util.List;

public class LeftDrawerMenu {

    private Activity activity;
    private DrawerLayout drawerLayout;
    private LeftMenuAdapter leftMenuAdapter;

    /**
     * Needs the activity's content view to be set already, containing leftMenuRecyclerView and
     * drawerLayout; otherwise findViewById returns null and the calls right after it fail.
     */
    public LeftDrawerMenu(final Activity activity) {

        this.activity = activity;
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.leftMenuRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        leftMenuAdapter = new LeftMenuAdapter();
        recyclerView.setAdapter(leftMenuAdapter);

        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawerLayout);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            // STATE_SETTLING is reported while the drawer animates toward rest, and isOpen is true
            // only when it is fully open. This check therefore rebuilds the items as an opening
            // drawer starts moving, so titles reflect the labels current at that moment.
            @Override
            public void onDrawerStateChanged(int newState) {
                if (newState == DrawerLayout.STATE_SETTLING) {
                    if (!isOpen()) {
                        //open
                        leftMenuAdapter.reload();
                    }
                }
            }
        });

    }

    /**
     * All three drawer methods act on the drawer attached at the left edge.
     */
    public void open() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    public void close() {
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    public boolean isOpen() {
        return drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    /**
     * Builds a fresh list on every call; ids 1 to 5 fix the display order and are the keys
     * menuItemClicked dispatches on.
     */
    private List<MenuItem> getMenuItemList() {
        List<MenuItem> menuItemList = new ArrayList<>();

        String selectedLanguageCode = "";

        List<Language> languages = Language.getLanguages();
        for (int i = 0; i < languages.size(); i++) {
            Language language = languages.get(i);
            if (language.getSelected() == 1) {
                selectedLanguageCode = language.getCode();
            }
        }

        menuItemList.add(new MenuItem(1, GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kFaresAndPasses.toString()), R.drawable.ic_fares_passes));
        menuItemList.add(new MenuItem(2, GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kSystemMap.toString()), R.drawable.ic_download_system_map));
        menuItemList.add(new MenuItem(3, GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kOffers.toString()), R.drawable.ic_offers));
        menuItemList.add(new MenuItem(4, GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kFeedback.toString()), R.drawable.ic_feedback));
        menuItemList.add(new MenuItem(5, GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kLanguage.toString()), R.drawable.ic_language));

        return menuItemList;
    }

    /**
     * Each id launches one screen from the hosting activity; an id with no case launches nothing,
     * yet the drawer still closes because close runs after the switch.
     */
    private void menuItemClicked(MenuItem menuItem) {
        switch (menuItem.getId()) {
            case 1:     //fares and passes
                Intent intent1 = new Intent(activity, WebActivity.class);
                intent1.putExtra("WEB_URL", "http://analytics.transit.example/app/clientRequest?process=12&category=CUSTOM_INFO&language=" + Language.getSelectedLanguage().getName());
                // The screen heading reuses the same label shown for the menu entry, so the two
                // stay in step.
                intent1.putExtra("HEADING", GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kFaresAndPasses.toString()));
                activity.startActivity(intent1);
                break;

            case 2:     //systemMap
                Intent intent2 = new Intent(activity, WebActivity.class);
                intent2.putExtra("WEB_URL", "http://docs.google.com/gview?embedded=true&url=http://www.transit.example/media/routes/sysmap.pdf");
                intent2.putExtra("HEADING", GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kSystemMap.toString()));
                activity.startActivity(intent2);
                break;

            case 3:     //offers
                activity.startActivity(new Intent(activity, OffersFragment.class));
                break;

            case 4:     //feedback
                activity.startActivity(new Intent(activity, FeedbackFragment.class));
                break;

            case 5:     //language
                activity.startActivity(new Intent(activity, LanguagesFragment.class));
                break;

        }

        this.close();
    }

    /**
     * Refreshes titles on demand, including while the drawer is already open, a case the drawer
     * listener does not cover.
     */
    public void reloadMenu() {
        leftMenuAdapter.reload();
    }
    
    


    /**
     * Owns the single list the RecyclerView reads; reload mutates that same list in place rather
     * than replacing the reference.
     */
    class LeftMenuAdapter extends RecyclerView.Adapter<LeftMenuAdapter.MenuItemViewHolder> {

        private List<MenuItem> menuItems;

        public LeftMenuAdapter() {
            menuItems = getMenuItemList();
        }

        /**
         * Clearing and refilling one ArrayList, then calling notifyDataSetChanged, redraws every
         * row; without the notify the view would keep stale rows and counts.
         */
        public void reload() {
            menuItems.clear();
            menuItems.addAll(getMenuItemList());
            this.notifyDataSetChanged();
        }

        @Override
        public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            return new MenuItemViewHolder(inflater.inflate(R.layout.view_menu_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MenuItemViewHolder holder, int position) {
            // The listener captures this position's item and each rebind replaces it, so a
            // recycled row always opens the entry it currently shows.
            final MenuItem menuItem = menuItems.get(position);
            holder.drawerItemImage.setImageResource(menuItem.getIcon());
            holder.drawerItemTitle.setText(menuItem.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuItemClicked(menuItem);
                }
            });
        }



        /**
         * Follows the list size, which is five after construction and after each reload.
         */
        @Override
        public int getItemCount() {
            return menuItems.size();
        }

        /**
         * Caches the row's child views once per inflated row so binding avoids repeated lookups.
         */
        public class MenuItemViewHolder extends RecyclerView.ViewHolder {
            ImageView drawerItemImage;
            TextView drawerItemCount;
            TextView drawerItemTitle;
            TextView drawerItemSubTitle;
            ImageView rightChevron;

            public MenuItemViewHolder(View itemView) {
                super(itemView);
                drawerItemImage = (ImageView) itemView.findViewById(R.id.drawer_item_left_image_view);
                drawerItemCount = (TextView) itemView.findViewById(R.id.menu_count_text_view);
                drawerItemTitle = (TextView) itemView.findViewById(R.id.drawer_item_text_view);
                drawerItemSubTitle = (TextView) itemView.findViewById(R.id.drawer_item_subtext_view);
            }
        }
    }
}
