/*
 * Shows the client layout and hands the connect button a ConnectClickListener that receives this
 * activity, the four numbered EditTexts and the port field.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.os.Bundle;
import android.widget.EditText;

import app.base.DialogActivity;

import app.callback.ConnectClickListener;

import pelrivo.filetransfer.shareapp.R;

public class ClientActivity extends DialogActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);
        EditText et1 = findViewById(R.id.et_1);
        EditText et2 = findViewById(R.id.et_2);
        EditText et3 = findViewById(R.id.et_3);
        EditText et4 = findViewById(R.id.et_4);
        EditText et_port = findViewById(R.id.et_port);
        // The fields are passed as view objects, not their current text, so the listener holds the
        // same EditText instances the user keeps editing.
        findViewById(R.id.btn_connect)
                .setOnClickListener(
                        new ConnectClickListener(
                                ClientActivity.this, et1, et2, et3, et4, et_port));
    }
}
