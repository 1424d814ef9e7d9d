/*
 * Configuration form of the action "esignature.sign-documents-action" (SignDocumentsAction).
 * The platform builds the form for the action's parameters and asks fields(pluginUrl) which of
 * them pick their values from the plug-in's lists; pluginUrl ends in "/". Each list answers
 * {total, data} for query, start and limit; a field stores the entry's value.
 */
var signDocumentsActionForm = (function () {
    function list(url, name, value) {
        return { url: url, displayField: name, valueField: value };
    }

    function fields(pluginUrl) {
        var documentClasses = list(pluginUrl + 'document/docClasses', 'name', 'name');
        return {
            filesDownloadingSource: list(pluginUrl + 'document/filesDownloadingSource', 'name', 'value'),
            processAndFileIdsSourceDocumentClasses: documentClasses,
            processAndFileIdsDestinationDocumentClasses: documentClasses,
            processAndFileIdsDocumentClassesToSave: documentClasses,
            documentClassArchive: documentClasses,
            documentClassToSave: documentClasses,
            // The index lists follow the class chosen in the field named here.
            indexNameFilter: { byClassOf: 'documentClassArchive', list: list(pluginUrl + 'document/documentClassIndexList/', 'name', 'name') },
            indexNameToSave: { byClassOf: 'documentClassToSave', list: list(pluginUrl + 'document/documentClassIndexList/', 'name', 'name') },
            signatureVersion: list(pluginUrl + 'signature/versions', 'name', 'value'),
            // The formats follow the chosen version: signature/formats/{version}.
            signatureFormat: { byValueOf: 'signatureVersion', list: list(pluginUrl + 'signature/formats/', 'name', 'value') },
            savingSigningInformationMode: list(pluginUrl + 'document/savingSigningInformationMode', 'name', 'value')
        };
    }

    return { fields: fields };
})();
