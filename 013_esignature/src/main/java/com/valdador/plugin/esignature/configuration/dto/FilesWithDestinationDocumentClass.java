/*
 * Pairs a list of workflow files with the document class they are to be saved into.
 */
package com.valdador.plugin.esignature.configuration.dto;

import com.valdador.pwfl.archive.WfFile;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FilesWithDestinationDocumentClass {

    List<WfFile> wfFiles;
    String documentClass;

}
