/*
 * Shows a two-step instruction screen: the first Continue press swaps in the second text at 28sp,
 * and every later press starts MediaSelectionActivity.
 */
package com.solleto.nbc014c2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class InstructionActivity extends MSAppCompatActivity {

    TextView tvInstructions;
    Button btnInstructionContinue;
    String rotation;
    /**
     * Counts Continue presses since this activity instance was created; it is not saved, so
     * recreating the activity starts over at the first text.
     */
    private int clickCount = 0;
    private int session = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);

        getSharedPreferences(getString( R.string.shared_prefs_key), Context.MODE_PRIVATE);

        tvInstructions = findViewById(R.id.tvInstructions);
        tvInstructions.setText(R.string.instruction);

        btnInstructionContinue = findViewById(R.id.btnInstructionContinue);
        btnInstructionContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                if (clickCount == 1) {
                    tvInstructions.setText(R.string.instruction_two);
                    tvInstructions.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                } else if (clickCount >= 2) {
                    Intent mediaSelectionIntent = new Intent(InstructionActivity.this, MediaSelectionActivity.class);
                    startActivity(mediaSelectionIntent);
                }
            }

        });
    }
}
