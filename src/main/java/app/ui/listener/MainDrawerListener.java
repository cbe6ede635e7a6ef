package app.ui.listener;

import com.welmenex.irib.MainActivity;

import f.h.a.i_2;

public class MainDrawerListener implements i_2 {

    public final MainActivity activity;

    public MainDrawerListener(MainActivity activity) {
        this.activity = activity;
    }

}
