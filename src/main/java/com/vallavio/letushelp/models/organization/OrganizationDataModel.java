/*
 * Bundles an organisation's detail record, its bank record and its list of documents into one
 * object. Only the detail record can be read back; the bank record and the document list are
 * set-only here.
 */
package com.vallavio.letushelp.models.organization;

import java.util.ArrayList;

public class OrganizationDataModel {
    private OrganizationsDetailModel organizationsDetailModel;
    private OrganizationBankModel organizationBankModel;
    private ArrayList<OrganizationDocumentModel> documents;

    public OrganizationsDetailModel getOrganizationsDetailModel() {
        return organizationsDetailModel;
    }

    public void setOrganizationsDetailModel(OrganizationsDetailModel organizationsDetailModel) {
        this.organizationsDetailModel = organizationsDetailModel;
    }

    public void setOrganizationBankModel(OrganizationBankModel organizationBankModel) {
        this.organizationBankModel = organizationBankModel;
    }

    public void setDocuments(ArrayList<OrganizationDocumentModel> documents) {
        this.documents = documents;
    }
}
