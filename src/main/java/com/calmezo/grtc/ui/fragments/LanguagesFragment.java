/*
 * Lists the languages returned by Language.getLanguages() as radio rows in a RecyclerView, behind
 * a back button that finishes the activity. Tapping a row marks that language as selected, then
 * reloads the list. Each reload copies the selected language's name into GrtcApplication's
 * language setting and rebuilds the label map from it, so later label lookups use the new
 * language. The activity title, set once in onCreate, is not updated by a reload.
 */
package com.calmezo.grtc.ui.fragments;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.R;
import com.calmezo.grtc.database.Language;
import com.calmezo.grtc.ui.activities.BaseActivity;
import com.calmezo.grtc.utils.TranslationUtils;
import com.calmezo.grtc.utils.Utils;
import com.calmezo.grtc.widgets.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class LanguagesFragment extends BaseActivity {

    private RecyclerView languageRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_languages);

        addBackButton();

        ((FontTextView)findViewById(R.id.title_TextView)).
                setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kLanguage.toString()));

        languageRecyclerView = (RecyclerView)findViewById(R.id.languageRv);
        // Vertical and not reversed, so rows keep the order returned by getLanguages.
        languageRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        languageRecyclerView.setAdapter(new LanguageAdapter());
    }

    public void addBackButton() {
        int p = Utils.dpToPixel(12);
        ImageView button = new ImageView(this);
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        button.setImageResource(R.drawable.btn_back);
        int[] attrs = new int[]{R.attr.selectableItemBackgroundBorderless};
        TypedArray typedArray = getActivity().obtainStyledAttributes(attrs);
        int backgroundResourceId = typedArray.getResourceId(0, 0);
        button.setBackgroundResource(backgroundResourceId);
        typedArray.recycle();
        button.setPadding(p, p, p, p);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguagesFragment.this.finish();
            }
        });
        LinearLayout layout = (LinearLayout) findViewById(R.id.left_layout);
        layout.addView(button, button.getLayoutParams());

    }

    /**
     * Keeps its own copy of the language list, which reload() refills.
     */
    private class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageHolder> {

        private List<Language> languages = new ArrayList<>();

        public LanguageAdapter() {
            reload();
        }

        public void reload() {
            languages.clear();
            // getLanguages is called twice, once to fill the adapter's list and once for the loop
            // that finds the selection.
            final List<Language> langs = Language.getLanguages();
            languages.addAll(Language.getLanguages());
            for(int i=0;i<langs.size();i++)
            {
                Language lang =  langs.get(i);
                // Every selected row is applied in turn, so if several are marked, the last one
                // wins; if none is, the current setting and labels are kept.
                if(lang.getSelected()==1)
                {
                    GrtcApplication.setLanguageSetting(lang.getName());
                    // Labels are rebuilt from the setting just stored, so both always name the
                    // same language.
                    GrtcApplication.setLanguageLabels(GrtcApplication.populateLanguageLabels(GrtcApplication.getLanguageSetting()));
                }
            }
            // Rebinds every row, so the radio icons match the state just read back.
            notifyDataSetChanged();
        }

        @Override
        public LanguageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_language, parent, false);
            LanguageHolder holder = new LanguageHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(LanguageHolder holder, int position) {
            Language language = languages.get(position);
            holder.languageNameTv.setText(language.getName());

            // A selected value of 1 gets the filled radio icon, and any other value gets the empty
            // one.
            if(language.getSelected() == 1)
            {
                holder.languageNameTv.setCompoundDrawablesWithIntrinsicBounds( R.drawable.btn_radio_selected, 0, 0, 0);
            } else {
                holder.languageNameTv.setCompoundDrawablesWithIntrinsicBounds( R.drawable.btn_radio, 0, 0, 0);
            }
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }

        public class LanguageHolder extends RecyclerView.ViewHolder {

            private TextView languageNameTv;

            public LanguageHolder(View itemView) {
                super(itemView);
                languageNameTv = (TextView) itemView.findViewById(R.id.languageNameTv);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition picks the tapped row as currently shown. reload() then
                        // reads the list again, so the marks show whatever selected(true) changed.
                        Language lang = languages.get(getLayoutPosition());
                        lang.selected(true);
                        reload();
                    }
                });

            }
        }
    }
}
