// Stand-in for com.github.paolorotolo.appintro.ISlidePolicy: lets a slide block moving on.
package com.github.paolorotolo.appintro;

public interface ISlidePolicy {

    boolean isPolicyRespected();

    void onUserIllegallyRequestedNextPage();
}
