/*
 * Client side of the form action "esignature.sign-documents-action" (SignDocumentsAction).
 * The platform calls signDocuments when the action runs, with the action's parameters (by the ids
 * SignDocumentsAction declares) and the form's context:
 *   { pluginUrl, processId, activityId, userName, setVariable(id, values), signer }
 * where pluginUrl ends in "/" and signer(settingsXml, taskListXml) is the signing SDK on the user's
 * machine: with the crypto-provider settings it runs the task list and answers it with a result in
 * each item.
 */
var signDocumentsAction = (function () {
    function zip(keys, values) {
        var map = {};
        (keys || []).forEach(function (key, i) { map[key] = (values || [])[i]; });
        return map;
    }

    function configuration(p, ctx) {
        return {
            processId: ctx.processId, activityId: ctx.activityId, userName: ctx.userName,
            filesDownloadingSource: p.filesDownloadingSource,
            processAndFileIdsDocumentClassesMapping: zip(p.processAndFileIdsSourceDocumentClasses, p.processAndFileIdsDestinationDocumentClasses),
            documentClassArchive: p.documentClassArchive,
            indexesFilter: zip(p.indexNameFilter, p.indexValueFilter),
            fileIds: p.fileIds || [],
            signatureFormat: p.signatureFormat,
            saveAsNewVersion: p.saveAsNewVersion,
            processAndFileIdsIndexesMappings: (p.processAndFileIdsDocumentClassesToSave || []).map(function (documentClass, i) {
                return { documentClass: documentClass, indexName: p.processAndFileIdsIndexNameToSave[i], indexValue: p.processAndFileIdsIndexValueToSave[i] };
            }),
            automaticInsertionOfGraphicElement: p.automaticInsertionOfGraphicElement,
            insertImageFile: p.insertImageFile,
            imageFileConfiguration: {
                pathToImageFile: p.pathToImageFile, documentPageNumber: p.documentPageNumber,
                distanceFromTheLeftEdge: p.distanceFromTheLeftEdge, distanceFromTheBottomEdge: p.distanceFromTheBottomEdge,
                graphicElementHeight: p.graphicElementHeight, graphicElementWidth: p.graphicElementWidth
            },
            documentClassToSave: p.documentClassToSave,
            indexesToSave: zip(p.indexNameToSave, p.indexValueToSave),
            addDocumentToProcess: p.addDocumentToProcess,
            executeArchiveActions: p.executeArchiveActions
        };
    }

    function child(element, path) {
        return path.split(' ').reduce(function (e, name) { return e && e.getElementsByTagName(name)[0]; }, element);
    }

    async function signDocuments(p, ctx) {
        var response = await fetch(ctx.pluginUrl + 'config/prepareTaskList', {
            method: 'POST', headers: { 'Content-Type': 'application/json' }, body: JSON.stringify(configuration(p, ctx))
        });
        var data = await response.json();
        var limits = data.filesNumberAndSizeProperties;
        if (limits.exceedsSpecifiedNumberOfFilesLimit || limits.exceedsSpecifiedSizeOfFilesLimitMB) {
            throw new Error('Too many or too large files to sign: ' + limits.numberOfFiles + ' files, ' + limits.sizeOfFilesMB + ' MB');
        }
        var parser = new DOMParser();
        var sent = parser.parseFromString(data.taskListXml, 'application/xml');
        var settings = await (await fetch(ctx.pluginUrl + 'config/settingsCryptoproviders?configurationName=settings_cryptoproviders')).text();
        var result = parser.parseFromString(await ctx.signer(settings, data.taskListXml), 'application/xml');
        var saveUrls = {}, statuses = {}, errors = {};
        Array.from(sent.getElementsByTagName('SigningTaskItem')).forEach(function (item) {
            saveUrls[item.getAttribute('Id')] = child(item, 'SignatureToCreate URI').textContent;
        });
        for (var item of Array.from(result.getElementsByTagName('SigningTaskItem'))) {
            var id = item.getAttribute('Id');
            var code = child(item, 'SigningResult Result');
            var signature = child(item, 'SignatureToCreate Base64Binary');
            statuses[id] = code ? code.getAttribute('Code') : '2';
            errors[id] = statuses[id] === '0' ? '' : (child(item, 'SigningResult Description') || {}).textContent || '';
            if (statuses[id] === '0' && signature) {
                // The file information is Base64 in the query: a "+" in it must reach the server as "+".
                var saved = await fetch(saveUrls[id].replace(/\+/g, '%2B'), {
                    method: 'POST', body: new URLSearchParams({ signature: signature.textContent })
                });
                var answer = await saved.json();
                if (!answer.success) { statuses[id] = '2'; errors[id] = answer.message; }
            }
        }
        var pairs = await (await fetch(ctx.pluginUrl + 'document/sourceAndDestinationFileIds?activityId='
            + encodeURIComponent(ctx.activityId))).json() || [];
        var files = data.summaryFileDataList;
        ctx.setVariable('sourceFileIds', files.map(function (f) { return f.fileId; }));
        ctx.setVariable('sourceFileNames', files.map(function (f) { return f.fileName; }));
        ctx.setVariable('fileIdsOfSignedFiles', files.map(function (f) {
            var pair = pairs.find(function (q) { return q.sourceFileId === f.fileId; });
            return pair ? pair.destinationFileId : null;
        }));
        ctx.setVariable('signatureRealizationStatuses', files.map(function (f) { return statuses[f.uuid]; }));
        ctx.setVariable('errorDescriptions', files.map(function (f) { return errors[f.uuid]; }));
    }

    return { signDocuments: signDocuments };
})();
