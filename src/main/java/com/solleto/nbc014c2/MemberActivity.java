/*
 * Collects a member id before the study starts. Continue stays disabled until a keyboard action
 * fires with at least five characters entered, and the click checks the length again. The id is
 * then stored in Globals.SESSION and in shared preferences under "memberid", which
 * MediaSelectionActivity reads, and RotationActivity is opened.
 */
package com.solleto.nbc014c2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solleto.nbc014c2.data.Globals;

public class MemberActivity extends MSAppCompatActivity {

    EditText etMemberID;
    Button btnContinue;
    String memberid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);

        etMemberID = findViewById(R.id.etMemberId);
        etMemberID.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This runs on a soft-keyboard action such as Done; shorter input leaves Continue
                // disabled. Returning false lets the keyboard's default handling run as well.
                if(etMemberID.getText().length()>=5) {
                    memberid = v.getText().toString();
                    btnContinue.setEnabled(true);
                    btnContinue.requestFocus();
                }
                return false;
            }
        });

        btnContinue = findViewById(R.id.btnMemberIdContinue);
        btnContinue.setEnabled(false);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local variable shadows the field and re-reads the current text, so the id
                // saved is what the box holds at click time, not at the keyboard action.
                String memberid = etMemberID.getText().toString();
                // The id may have been shortened since the keyboard action unlocked Continue.
                if (memberid.length() < 5) {
                    btnContinue.setEnabled(false);
                    return;
                }

                // Stored in two places: the in-memory session map and the persisted preference
                // below.
                Globals.SESSION.put("memberid",memberid);

                SharedPreferences prefs = getSharedPreferences(getString( R.string.shared_prefs_key), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("memberid",memberid);
                editor.apply();


                Intent rotationIntent = new Intent(MemberActivity.this, RotationActivity.class);
                startActivity(rotationIntent);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
