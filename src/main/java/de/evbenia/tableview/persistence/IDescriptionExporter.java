package de.evbenia.tableview.persistence;

import de.evbenia.tableview.entities.IViewDescription;

import java.io.IOException;

/**
 * This class provides functions for exporting a Table Description.
 */
public interface IDescriptionExporter {
    /**
     * Exports the given ViewDescription to an external file.
     *
     * @param desc the instance of the ViewDescription to be exported.
     * @param fileName the Path and Name of the external File, the Description will be exported to.
     * @throws IOException if the export fails.
     */
    public void exportViewDescription(IViewDescription desc,
                                      String fileName) throws IOException;
}
