package com.cytano.gallery;

import android.content.Context;

import com.bumptech.glide.c_2;

import f4.j_2;

import g4.f_2;
import g4.g_2;
import g4.i_2;

import wb.r_2;

public final class CustomGlideModule extends s4.a_2 {

    @Override
    public void b(Context context, c_2 builder) {
        r_2.g(context, "context");
        r_2.g(builder, "builder");
        i_2.a_2 calculatorBuilder = new i_2.a_2(context).c(200.0F).b(200);
        i_2 calculator = calculatorBuilder.a();
        builder.e(new g_2(calculator.d()));
        // 1500 MB
        builder.b(new j_2(1572864000L));
        builder.d(6);
        builder.c(new f_2(context, "glide_cache", 1572864000L));
    }

}
