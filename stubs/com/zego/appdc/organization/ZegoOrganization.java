/*
 * Stand-in for the closed platform SDK (com.zego.appdc.organization): ZegoOrganization, the
 * organisation directory. The organisations are the ones the settings file names
 * ("organizations"); queryInformation answers {"id":..,"name":..,"member_count":..} or 40002 for
 * an unknown name (4 for an empty one).
 */
package com.zego.appdc.organization;

import com.google.gson.JsonObject;
import com.zego.appdc.StandIn;
import com.zego.appdc.StandInDirectory;

public class ZegoOrganization {

    private static final ZegoOrganization INSTANCE = new ZegoOrganization();

    private IZegoOrganizationCallback callback;

    private ZegoOrganization() {
    }

    public static ZegoOrganization getInstance() {
        return INSTANCE;
    }

    public void registerCallback(IZegoOrganizationCallback callback) {
        this.callback = callback;
    }

    public int queryInformation(String organizationName) {
        int seq = StandIn.nextSeq();
        int error;
        String answer = null;
        if (organizationName == null || organizationName.trim().isEmpty()) {
            error = 4;
        } else {
            StandInDirectory.Company company = StandInDirectory.findCompany(organizationName);
            if (company == null) {
                error = 40002;
            } else {
                error = 0;
                JsonObject json = new JsonObject();
                json.addProperty("id", company.id);
                json.addProperty("name", company.name);
                json.addProperty("member_count", StandInDirectory.membersOf(company.id).size());
                answer = json.toString();
            }
        }
        final int err = error;
        final String info = answer;
        StandIn.post(() -> {
            IZegoOrganizationCallback current = callback;
            if (current != null) {
                current.onQueryInformation(seq, err, info);
            }
        });
        return seq;
    }
}
