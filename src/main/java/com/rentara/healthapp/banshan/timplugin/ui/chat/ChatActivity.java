package com.rentara.healthapp.banshan.timplugin.ui.chat;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a chat full screen: hosts ChatFragment and passes the intent's extras ("chatInfo",
 * "chat_type", "is_comming") on as its arguments.
 */
public class ChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ChatFragment fragment = new ChatFragment();
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
    }
}
