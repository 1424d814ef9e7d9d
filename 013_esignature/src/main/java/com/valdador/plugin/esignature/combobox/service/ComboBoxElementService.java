/*
 * Builds combo box entries from an array of element sources, keeps those whose name contains the
 * query case-insensitively, and returns one page with the total match count.
 */
package com.valdador.plugin.esignature.combobox.service;

import com.valdador.plugin.esignature.combobox.dto.ComboBoxElementDto;
import com.valdador.plugin.esignature.combobox.dto.ElementParam;
import com.valdador.pwfl.search.CountedResult;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class ComboBoxElementService {

    public CountedResult<ComboBoxElementDto> getElementList(String query, Integer start, Integer limit, ElementParam[] enumList) {
        List<ComboBoxElementDto> resultList = Arrays.stream(enumList)
                .map(ElementParam::build)
                .filter(element -> element.getName().toLowerCase().contains(query.toLowerCase()))
                .collect(Collectors.toList());

        // start is a zero-based offset into the matches, e.g. 7 matches, start 5, limit 5 gives
        // entries 5 and 6; a start past the match count makes subList throw.
        List<ComboBoxElementDto> resultsOnPage = resultList.subList(start, Math.min(resultList.size(), start + limit));

        // The count covers all matches, not just the returned page.
        return new CountedResult<>(resultList.size(), resultsOnPage);
    }

}
