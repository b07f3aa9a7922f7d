package com.zego.videoconference.business;

/**
 * View side of a presenter pair. The presenter hands itself to the view through setPresenter, and
 * asks isActive before it calls back, so a view that is going away gets no more calls.
 */
public interface BaseView<P> {

    void setPresenter(P presenter);

    boolean isActive();
}
