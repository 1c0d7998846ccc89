// Stand-in for media3's TransferListener (androidx.media3:media3-datasource): told about a data source's transfers.
package androidx.media3.datasource

interface TransferListener
