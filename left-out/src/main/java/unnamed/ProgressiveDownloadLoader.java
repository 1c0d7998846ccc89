/*
 * Chunk that loads one data spec into an extractor and resumes from loadPosition after a partial
 * load. load opens the source at the saved offset and lets the extractor read until it stops or
 * cancelLoad is called. It then records how far it got and closes the source.
 */
package unnamed;

import java.io.IOException;

public final class ProgressiveDownloadLoader extends DataChunk {
    public volatile boolean cancelled;
    public final ChunkExtractorSource output;
    public long loadPosition;
    public TrackOutputProvider loadData;

    public ProgressiveDownloadLoader(UpstreamSource source, DataSpecification dataSpec, FormatInfo format, int reason, Object data, ChunkExtractorSource extractorSource) {
        super(source, dataSpec, 2, format, reason, data, -9223372036854775807L, -9223372036854775807L);
        this.output = extractorSource;
    }

    @Override
    public final void load() throws IOException {
        // The extractor is set up only on the first attempt; a resumed load keeps its existing
        // state.
        if (this.loadPosition == 0) {
            ((ExtractorWrapper) this.output).init(this.loadData, -9223372036854775807L, -9223372036854775807L);
        }
        try {
            DataSpecification subrange = this.dataSpec.subrange(this.loadPosition);
            DataSourceInput input = new DataSourceInput(this.dataSource, subrange.position, this.dataSource.open(subrange));
            try {
                // Reads until the extractor reports a non-continue result or the load is cancelled.
                while (!this.cancelled) {
                    int result = ((ExtractorWrapper) this.output).extractor.read(input, ExtractorWrapper.POSITION_HOLDER);
                    Checks.checkState(result != 1);
                    if (result != 0) {
                        break;
                    }
                }
            } finally {
                // Progress is stored relative to the spec start inside a finally block, so it
                // survives an exception or a cancel. For example, position 5000 with the spec at
                // 1000 gives 4000.
                this.loadPosition = input.position - this.dataSpec.position;
            }
        } finally {
            IoUtils.closeQuietly(this.dataSource);
        }
    }

    @Override
    public final void cancelLoad() {
        this.cancelled = true;
    }
}
