package com.hikvision.petrel.common.base;

/**
 * View side of an MVP pair. The presenter hands itself to the view, usually from its constructor.
 *
 * @param <P> presenter type
 */
public interface MvpView<P> {

    void setPresenter(P presenter);
}
