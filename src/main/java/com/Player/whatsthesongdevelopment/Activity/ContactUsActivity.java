/*
 * Collects a subject and a description and hands them to an email app through a chooser. Back
 * finishes the screen. Send checks the trimmed subject and then the trimmed description, and marks
 * the first field that fails with an error. Only when both pass does it build a SENDTO mail
 * intent, launch the chooser and finish.
 */
package com.Player.whatsthesongdevelopment.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;

public class ContactUsActivity extends AppCompatActivity {
    private TextView back,tv_send;
    private EditText et_subject,et_description;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        back = findViewById(R.id.back);
        tv_send = findViewById(R.id.tv_send);
        et_subject = findViewById(R.id.et_subject);
        et_description = findViewById(R.id.et_description);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed length must exceed 1, so at least 2 characters: " a " trims to "a"
                // (length 1) and fails.
                if(et_subject.getText().toString().trim().length()>1){
                    // Greater than 5 means at least 6 characters, which matches the error text.
                    // The description is only checked once the subject passes, so at most one
                    // field shows an error at a time.
                    if(et_description.getText().toString().trim().length()>5){
                        Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
                        // The prefix is joined to the raw, untrimmed subject; trimming is used
                        // only for validation.
                        intent.putExtra(Intent.EXTRA_SUBJECT, "What's the song Contact Us : " +et_subject.getText().toString());
                        intent.putExtra(Intent.EXTRA_TEXT, et_description.getText().toString());
                        // A mailto URI with ACTION_SENDTO limits the chooser to apps that handle
                        // email addresses.
                        intent.setData(Uri.parse("mailto:help@support.example"));
                        startActivity(Intent.createChooser(intent,"Send feedback"));
                        // Finishing straight after the chooser starts means returning from it
                        // lands on the previous screen, not this form.
                        finish();
                    }
                    else {
                        et_description.setError("Enter minimum 6 characters");
                    }
                }
                else {
                    et_subject.setError("Enter valid subject");
                }
            }
        });
    }
}
