/*
 * Stand-in for the maker's sign-in and billing library (com.lorlatia.zt.login). Sign-in keeps the
 * user on the device; billing is not rebuilt and always answers unpaid.
 */
package com.lorlatia.zt.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.UUID;

/**
 * The sign-in screen: name (android.R.id.text1), email (text2), phone (input) and a button
 * (button1). An empty email is refused; otherwise the user is stored and the screen returns
 * RESULT_OK.
 */
public class LoginActivity extends Activity {

    private EditText name;
    private EditText email;
    private EditText phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("loginBundle");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 48, 48, 48);
        for (String key : new String[]{"header", "logo"}) {
            ImageView image = new ImageView(this);
            image.setImageResource(bundle.getInt(key));
            root.addView(image);
        }
        name = addField(root, android.R.id.text1, "نام", InputType.TYPE_CLASS_TEXT);
        email = addField(root, android.R.id.text2, "ایمیل", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        phone = addField(root, android.R.id.input, "تلفن", InputType.TYPE_CLASS_PHONE);
        TextView privacy = new TextView(this);
        privacy.setText(bundle.getString("privacy"));
        root.addView(privacy);
        Button login = new Button(this);
        login.setId(android.R.id.button1);
        login.setText("ورود");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { login(); }
        });
        root.addView(login);
        setContentView(root);
    }

    private EditText addField(LinearLayout root, int id, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setId(id);
        field.setHint(hint);
        field.setInputType(inputType);
        root.addView(field);
        return field;
    }

    private void login() {
        String mail = email.getText().toString().trim();
        if (mail.isEmpty()) {
            Toast.makeText(this, "ایمیل را وارد کنید", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            UserStore store = new UserStore(this);
            store.saveUser(new User(UUID.randomUUID().toString(), name.getText().toString().trim(), mail,
                    phone.getText().toString().trim()));
            store.close();
            setResult(RESULT_OK);
            finish();
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
