package app.ui.listener;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.welmenex.irib.MainActivity;

import d.b.a.c_2;

public class MainDrawerToggle extends c_2 {

    public final MainActivity activity;
    public final View drawerView;

    public MainDrawerToggle(
            MainActivity activity, Activity wrapped, DrawerLayout drawerLayout, Toolbar toolbar,
            int openDrawerContentDescRes, int closeDrawerContentDescRes, View drawerView) {
        super(wrapped, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = activity;
        this.drawerView = drawerView;
    }

    @Override
    public void c(View drawerView) {
        e(1.0F);
        if (e) {
            a.d(g);
        }
        this.activity.initProfile(this.drawerView);
    }

    @Override
    public void d(View drawerView) {
        e(0.0F);
        if (e) {
            a.d(f);
        }
    }
}
