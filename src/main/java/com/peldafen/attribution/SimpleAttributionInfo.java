/*
 * Plain carrier for one attribution result: the network, campaign, ad group and creative an
 * install is credited to, plus its adid.
 */
package com.peldafen.attribution;

public class SimpleAttributionInfo {
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String adid;

    public SimpleAttributionInfo(String network, String campaign, String adgroup, String creative, String adid) {
        this.network = network;
        this.campaign = campaign;
        this.adgroup = adgroup;
        this.creative = creative;
        this.adid = adid;
    }
}
