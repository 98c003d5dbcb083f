/*
 * Describes one uploaded document of an organisation: its ids, file name, status and timestamps,
 * all as text. Only the organisation id and the file name can be read back; the document id,
 * status and both timestamps have setters only.
 */
package com.vallavio.letushelp.models.organization;

public class OrganizationDocumentModel {
    private String documentId;
    private String organizationId;
    private String fileName;
    private String status;
    private String createdAt;
    private String updatedAt;

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
