/*
 * Lets the user pick the app language from a list built from a string array resource, with a tick
 * on the selected row. The starting tick comes from LanguageUtil's saved index, or from the device
 * locale when none is saved. The confirm button is enabled only while a row other than the saved
 * one is chosen. Row clicks go from LanguageViewHolder to itemClickListener, which moves the
 * adapter's tick and redraws the list. Confirming saves the index, starts MainActivity in a
 * cleared task and kills its own process.
 */
package com.garvevel.dvr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvevel.helper.OnItemClickListener;
import com.garvevel.util.AppLog;
import com.garvevel.util.LanguageUtil;
import com.summitech.avdeo.R;

import java.util.Locale;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView = null;
    private Button confirmButton;
    private LanguageAdapter adapter = null;
    private String[] languageNames = null;
    /**
     * -1 is treated by initDefaultLanguage as no saved choice.
     */
    private int savedLanguageIndex = -1;
    /**
     * Only read on confirm, and the confirm button stays disabled until a row other than the saved
     * one is clicked.
     */
    private int selectedIndex = 0;
    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(int position) {
            AppLog.debug("mOnItemClickListener position:" + position);
            // Reselecting the saved language disables confirm again, so confirming is only
            // possible with a change.
            if (position == savedLanguageIndex) {
                confirmButton.setEnabled(false);
            } else {
                confirmButton.setEnabled(true);
            }
            selectedIndex = position;
            adapter.setSelectedPosition(position);
            // Redraws every row so the old tick is cleared along with the new one drawn.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        languageNames = getResources().getStringArray(R.array.array_language);
        savedLanguageIndex = LanguageUtil.getSavedLanguage(this);
        // Must run before the adapter gets savedLanguageIndex, so the locale default is the ticked
        // row.
        initDefaultLanguage();

        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.language_setting));
        ((ImageButton) findViewById(R.id.left_btn)).setOnClickListener(this);
        confirmButton = findViewById(R.id.btn_sure);
        confirmButton.setOnClickListener(this);
        confirmButton.setVisibility(View.VISIBLE);
        // Disabled at start because the ticked row is the saved one.
        confirmButton.setEnabled(false);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new LanguageAdapter(languageNames);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setSelectedPosition(savedLanguageIndex);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                close();
                break;
            case R.id.btn_sure:
                AppLog.debug("Lang select:" + selectedIndex);
                LanguageUtil.saveLanguage(this, selectedIndex);

                Intent intent = new Intent(this, com.garvevel.dvr.MainActivity.class);
                // NEW_TASK with CLEAR_TASK drops the existing task, so MainActivity starts as its
                // only activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                Process.killProcess(Process.myPid());
                System.exit(0);  //退出程序
                break;
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void initDefaultLanguage() {
        // Runs only when nothing is saved and maps the device language to an index in
        // array_language: zh 0, fr 2, de 3, es 4, it 5, anything else 1. Example: de gives 3. The
        // result is not saved here. contains is used, so a code holding these letters anywhere
        // matches.
        if (savedLanguageIndex == -1) {
            String lang = Locale.getDefault().getLanguage();
            AppLog.debug("Language default:" + lang);
            savedLanguageIndex = 1;
            if (lang.contains("zh")) {
                savedLanguageIndex = 0;
            } else if (lang.contains("fr")) {
                savedLanguageIndex = 2;
            } else if (lang.contains("de")) {
                savedLanguageIndex = 3;
            } else if (lang.contains("es")) {
                savedLanguageIndex = 4;
            } else if (lang.contains("it")) {
                savedLanguageIndex = 5;
            }
        }
    }

    private void close() {
        finish();
    }

    /**
     * A raw RecyclerView.Adapter, so onBindViewHolder casts the holder back to LanguageViewHolder.
     */
    private static class LanguageAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;
        private String[] languageNames = null;
        private OnItemClickListener itemListener;
        private int selectedPosition = 0;

        @Override
        @NonNull
        public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((LanguageViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // A null name array gives zero rows.
            return languageNames == null ? 0 : languageNames.length;
        }

        public LanguageAdapter(String[] langNames) {
            languageNames = langNames;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            itemListener = listener;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public LanguageViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
            // The inflater is created from the first parent's context and reused for every row.
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            View root = inflater.inflate(R.layout.item_language, parent, false);
            LanguageViewHolder holder = new LanguageViewHolder(root);
            // The listener is copied at creation, so it must be set before the adapter is
            // attached, as onCreate does.
            holder.listener = itemListener;
            return holder;
        }

        public void bindItemHolder(LanguageViewHolder holder, int position) {
            // Ticks only the selectedPosition row and hides the divider on the last row.
            holder.bind(languageNames[position], position == selectedPosition, position != languageNames.length - 1);
        }
    }

    static class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView flagView = null;
        private View lineView = null;
        private TextView nameView = null;
        private OnItemClickListener listener;

        private LanguageViewHolder(View itemView) {
            super(itemView);
            flagView = itemView.findViewById(R.id.img_flag);
            lineView = itemView.findViewById(R.id.line);
            nameView = itemView.findViewById(R.id.txt);
            itemView.setOnClickListener(this);
        }

        public void bind(String name, boolean selected, boolean lineVisible) {
            nameView.setText(name);
            if (selected) {
                flagView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the flag's space, so names stay aligned.
                flagView.setVisibility(View.INVISIBLE);
            }
            if (lineVisible) {
                lineView.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Reports the row's adapter position at click time rather than the position it was
                // bound with.
                listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
