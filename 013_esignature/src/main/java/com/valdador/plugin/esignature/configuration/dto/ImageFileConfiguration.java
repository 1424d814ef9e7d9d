/*
 * Where and how large a graphic image is placed on a document: image path, page number kept as
 * text, left and bottom offsets, height and width.
 */
package com.valdador.plugin.esignature.configuration.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ImageFileConfiguration {

    private String pathToImageFile;
    private String documentPageNumber;
    private Long distanceFromTheLeftEdge;
    private Long distanceFromTheBottomEdge;
    private Long graphicElementHeight;
    private Long graphicElementWidth;

}
