/*
 * Shows a spinner of rotation codes from Globals.rotations and copies each choice into the
 * process-wide Globals.SESSION map under "rotation", where later screens can read it. The continue
 * button only logs the field and starts InstructionActivity. The intent carries no extras, so the
 * session map is the only channel for the choice.
 */
package com.solleto.nbc014c2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.solleto.nbc014c2.data.Globals;

public class RotationActivity extends MSAppCompatActivity {
    String rotation;
    String cell;
    Button btnRotationContinue;
    Spinner spCell;
    Spinner spRotation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotation);

        spRotation = findViewById(R.id.spRotation);
        ArrayAdapter<String> rotationAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Globals.rotations);
        rotationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRotation.setAdapter(rotationAdapter);
        spRotation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Looks the label up through the adapter by position, so it follows the list
                // order: pos 7 gives "TV5B".
                rotation = String.valueOf(spRotation.getAdapter().getItem(pos));
                Globals.SESSION.put("rotation",rotation);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the first list entry, but leaves the rotation field as it was.
                Globals.SESSION.put("rotation","TV4A");
            }
        });

        btnRotationContinue = findViewById(R.id.btnRotationContinue);
        btnRotationContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is null until the spinner's first selection callback has run.
                Log.i("RA", "rotation : " + rotation );
                Intent intent = new Intent(RotationActivity.this, InstructionActivity.class);
                startActivity(intent);
            }
        });

    }
}
