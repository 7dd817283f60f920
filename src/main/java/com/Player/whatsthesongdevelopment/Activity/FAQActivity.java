/*
 * Shows FAQ entries in a single-column vertical list built from five generated questions. onCreate
 * attaches the adapter over faqModelList and wires back to finish. It then calls getfaq, which
 * appends "Question 0" through "Question 4" and notifies the adapter.
 */
package com.Player.whatsthesongdevelopment.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Adapter.FAQAdapter;
import com.Player.whatsthesongdevelopment.Model.FAQModel;

import java.util.ArrayList;
import java.util.List;

public class FAQActivity extends AppCompatActivity {
    private TextView back;
    private RecyclerView recycler_faq;
    private FAQAdapter faqAdapter;
    private List<FAQModel> faqModelList=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        back = findViewById(R.id.back);
        recycler_faq=findViewById(R.id.recycler_faq);
        // The adapter receives the shared list and this activity as its context.
        faqAdapter=new FAQAdapter(faqModelList,FAQActivity.this);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL,false);
        recycler_faq.setItemAnimator(new DefaultItemAnimator());
        recycler_faq.setLayoutManager(mLayoutManager);
        recycler_faq.setAdapter(faqAdapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must follow the adapter assignment, because getfaq calls notifyDataSetChanged on it.
        getfaq();
    }


    /**
     * Appends without clearing, so a second call would leave ten entries, with each header
     * appearing twice. In this class it is called only from onCreate.
     */
    public void getfaq(){
        for(int i=0;i<5;i++){
            FAQModel faqModel=new FAQModel();

            // Only the header is set; every other FAQModel field keeps its default value.
            faqModel.setFaq_header("Question "+String.valueOf(i));
            faqModelList.add(faqModel);
        }
        faqAdapter.notifyDataSetChanged();

    }
}
