package app.alrirel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class Payload extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payload);
        final EditText name = findViewById(R.id.payload_name);
        final EditText text = findViewById(R.id.payload_text);
        final RadioGroup category = findViewById(R.id.payload_category);
        findViewById(R.id.save_payload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton checked = findViewById(category.getCheckedRadioButtonId());
                PreferenceUtils.setPayloadName(Payload.this, name.getText().toString());
                PreferenceUtils.setCreatedPayload(Payload.this, text.getText().toString());
                PreferenceUtils.setPayloadMethodCategory(Payload.this, checked.getText().toString());
                startActivity(new Intent(Payload.this, MainActivity.class));
                finish();
            }
        });
    }
}
