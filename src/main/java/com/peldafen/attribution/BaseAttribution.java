package com.peldafen.attribution;

/**
 * Keeps the game's AttrCallback and hands it what the attribution SDK reports.
 */
public abstract class BaseAttribution implements AttributionInterface {
    AttrCallback attrCallback;

    @Override
    public void setAttrCallback(AttrCallback attrCallback) {
        this.attrCallback = attrCallback;
    }

    protected void callAttrCallbackFromThird(SimpleAttributionInfo info) {
        if (attrCallback != null) {
            attrCallback.callback(info);
        }
    }
}
